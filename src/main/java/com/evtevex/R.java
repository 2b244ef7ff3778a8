package com.evtevex;

public final class R {}
