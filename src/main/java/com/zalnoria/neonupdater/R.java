package com.zalnoria.neonupdater;

public final class R {
    private R(){}
}
