/*
 * Immutable record of how an export ended, carrying an error code, a message and a throwable,
 * delivered through ExportListener.onFinished.
 */
package com.prilaren.vavcomposition.export;

public class EndCause {
    public final int errCode;
    public final String msg;
    public final Throwable throwable;

    public EndCause(int errCode, String msg, Throwable throwable) {
        this.errCode = errCode;
        this.msg = msg;
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return "EndCause{" +
                "errCode=" + errCode +
                ", msg='" + msg + '\'' +
                ", throwable=" + throwable +
                '}';
    }
}
