package com.yy.sdk.crashreport.crashreport.x;

public final class R {
}
