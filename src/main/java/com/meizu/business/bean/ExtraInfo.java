/*
 * Carries extra settings whose only content is a ClientLogParams holder with a regex string and a
 * maximum log line count.
 */
package com.meizu.business.bean;

import androidx.annotation.Keep;

@Keep
public class ExtraInfo {
    private ClientLogParams clientLogParams;

    public ClientLogParams getClientLogParams() {
        return clientLogParams;
    }

    public void setClientLogParams(ClientLogParams clientLogParams) {

        this.clientLogParams = clientLogParams;
    }

    /**
     * This inner class is not static, so creating one in code needs an enclosing ExtraInfo
     * instance.
     */
    @Keep
    public class ClientLogParams {
        @Keep
        private String regx;
        /**
         * An int field, so it reads 0 until set.
         */
        @Keep
        private int maxLogLine;

        @Keep
        public String getRegx() {
            return regx;
        }

        @Keep
        public void setRegx(String regx) {
            this.regx = regx;
        }

        @Keep
        public int getMaxLogLine() {
            return maxLogLine;
        }

        @Keep
        public void setMaxLogLine(int maxLogLine) {
            this.maxLogLine = maxLogLine;
        }
    }
}
