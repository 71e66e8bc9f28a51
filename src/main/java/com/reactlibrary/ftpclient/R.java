package com.reactlibrary.ftpclient;

public final class R {
    private R(){}
}
