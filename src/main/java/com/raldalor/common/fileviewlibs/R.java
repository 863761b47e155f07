package com.raldalor.common.fileviewlibs;

public final class R {
    private R() {

    }
}
