/*
 * Joins the order fields into one string in a fixed order. Each value is placed between double
 * quotes exactly as passed in.
 */
package com.beldatec.android.util;

/**
 * Builds the order string handed to AlipayHelper.pay: key="value" pairs joined by &amp;.
 */
public class OrderUtils {

    /**
     * @param subject    商品名称
     * @param body       商品详情
     * @param price      金额（元）
     * @param outTradeNo 商户订单号
     * @param notifyUrl  服务器异步通知地址
     */
    public static String buildOrderParams(String subject, String body, String price, String outTradeNo, String notifyUrl) {
        // The five caller values come first, then three fixed pairs. The price goes into total_fee
        // as the caller wrote it, with no formatting.
        return "out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }
}
