package com.duowan.yytvmain.plugin;

public final class R {

}
