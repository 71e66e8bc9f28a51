// Stand-in for the outside in-app messaging SDK's model class of this name, which can't be had here:
// InAppMessageAction only holds it, so it has no members.
package com.exponea.sdk.models;

public class InAppMessage {
}
