/*
 * Part of the backend stand-in: VIP plans, payment orders and SMS login.
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

final class VipApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private VipApi() {
    }

    static void register(Backend backend) {
        JSONObject plans = backend.seed.getJSONObject("vipPlans");

        backend.route("/user/RechargeItem", request -> request.user == null
                ? Backend.Reply.unknownUser() : Backend.Reply.ok(plans));

        // An order for a plan, to be paid with the SDK of its type; it stays unpaid, as no payment
        // service ever reports back here.
        backend.route("/user/UnifiedOrder", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            JSONObject plan = plan(plans, body.getIntValue("id"));
            if (plan == null) {
                return Backend.Reply.envelope(4, "no such plan", null);
            }
            Backend.VipOrder order;
            synchronized (backend) {
                order = new Backend.VipOrder(String.valueOf(100001 + backend.vipOrders.size()),
                        request.user.id, plan.getIntValue("id"), body.getIntValue("ty"));
                backend.vipOrders.add(order);
            }
            return Backend.Reply.ok(payment(order.no, plan.getString("cost"), plan.getString("nm"), order.type));
        });

        backend.route("/user/GetSMSCode", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            synchronized (backend) {
                backend.smsCodes.put(request.json().getString("phone"), code);
            }
            return Backend.Reply.envelope(0, "The code has been sent", null);
        });

        backend.route("/user/LoginPhone", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            String phone = body.getString("phone");
            synchronized (backend) {
                String code = backend.smsCodes.get(phone);
                if (code == null || !code.equals(body.getString("vc"))) {
                    return Backend.Reply.envelope(1, "wrong verification code", null);
                }
                backend.smsCodes.remove(phone);
                for (Backend.User user : backend.users) {
                    if (user.deregistered && phone.equals(user.phone)) {
                        return Backend.Reply.envelope(2, "This account was deregistered", null);
                    }
                }
                request.user.phone = phone;
            }
            return Backend.Reply.ok(null);
        });
    }

    /**
     * What the app hands the payment SDK for a payment order: the signed Alipay order string
     * ("body") for type 1, else WeChat's pay request fields.
     */
    static JSONObject payment(String no, String amount, String subject, int type) throws Exception {
        JSONObject data = new JSONObject(true);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        if (type == 1) {
            JSONObject content = new JSONObject(true);
            content.put("out_trade_no", no);
            content.put("total_amount", amount);
            content.put("subject", subject);
            String unsigned = "app_id=stand-in&biz_content=" + URLEncoder.encode(content.toJSONString(), "UTF-8")
                    + "&method=alipay.trade.app.pay&timestamp=" + timestamp;
            // The sign here is the upper-case MD5 of the unsigned text, unlike Alipay, whose
            // app-pay order strings carry an RSA signature made with the merchant's private key
            // and named in sign_type.
            data.put("body", unsigned + "&sign=" + md5(unsigned));
        } else {
            data.put("partnerid", "stand-in");
            data.put("prepayid", "wx" + no);
            data.put("noncestr", new BigInteger(64, RANDOM).toString(16));
            data.put("timestamp", timestamp);
            data.put("package", "Sign=WXPay");
            // The sign is the MD5 of these fields' JSON text, whereas WeChat Pay signs the
            // key=value pairs sorted by key, joined with & and followed by the merchant's API key.
            data.put("sign", md5(data.toJSONString()));
        }
        return data;
    }

    private static JSONObject plan(JSONObject plans, int id) {
        for (int i = 0; i < plans.getJSONArray("list").size(); i++) {
            JSONObject plan = plans.getJSONArray("list").getJSONObject(i);
            if (plan.getIntValue("id") == id) {
                return plan;
            }
        }
        return null;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }
}
