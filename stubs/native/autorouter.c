/*
 * Stand-in for libautorouter.so, the first of the two native libraries RadonSdk
 * (com.ixretra.radonsdk) loads. The real one ships with the Radon relay SDK, which can't be had
 * here. RadonSdk's native methods are all in the RelaySDK-Android stand-in (relay_sdk.c), so
 * this library only has to exist for System.loadLibrary("autorouter").
 */
