/*
 * Payment channels, each identified by its declaration ordinal, so reordering them changes those
 * numbers.
 */
package com.xxx.sdk.constants;

/**
 * 支付渠道，网页按序号选择
 */
public enum PayPlatformType {
    WEIXIN, ALIPAY, UNION, XCOIN
}
