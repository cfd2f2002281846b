package com.baidu.platformsdk.pay.channel.weixin;

/**
 * A WeChat cash order: its serial, the parameter the WeChat pay takes, and where to get the
 * plugin version it needs when the installed one is too old.
 */
public class WeixinOrderResult {

    private String cashOrderSerial;
    private String parameter;
    private String upgradeUrl;
    private int upgradeVersion;

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeVersion(int upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    public int getUpgradeVersion() {
        return upgradeVersion;
    }
}
