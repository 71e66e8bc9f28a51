/*
 * Plain mutable holder for a date and time of day, every field starting at zero.
 */
package com.tornera.Embark.radon;

class Time {
    public int seconds = 0;
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public int hours = 0;
    public int minutes = 0;
}
