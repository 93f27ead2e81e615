/*
 * Carries a JSON message in place of Packet's binary payload. The message is one object with a
 * HEAD object (CODE, KEY, MESSAGE) and a BODY that may be an object or an array. setPayload parses
 * received bytes into that object and getPayload serializes it back, so Packet's toBytes and
 * prepare, which both call getPayload, frame and checksum the JSON text. Values can be read from
 * or written to BODY only while it is an object.
 */
package apdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.renletro.idcardreader.util.Logger;

import java.io.UnsupportedEncodingException;

public final class JsonPacket extends Packet {
    private JSONObject json = new JSONObject();
    private String charset = "UTF-8";

    public JsonPacket() {
        this("UTF-8");
    }

    /**
     * Private, so every instance made from outside parses and serializes with UTF-8.
     */
    private JsonPacket(String charset) {
        this.charset = charset;
    }

    /**
     * Creates and stores an empty HEAD when it is missing, so even getCode, getKey and getMessage
     * add an empty HEAD that then appears in getPayload.
     */
    private JSONObject getHead() {
        JSONObject head = json.getJSONObject("HEAD");
        if (head == null) {
            head = new JSONObject();
            json.put("HEAD", head);
        }
        return head;
    }

    public final Object getValue(String key) {
        JSON body = this.getBody();
        Object value;
        if (body == null) {
            value = null;
        } else {
            if (!(body instanceof JSONObject)) {
                throw new RuntimeException("不能从 JSONArray 对象获取值");
            }
            value = ((JSONObject) body).get(key);
        }
        return value;
    }

    public final JsonPacket setCode(int code) {
        this.getHead().put("CODE", code);
        return this;
    }

    public final JsonPacket putValue(String key, Object value) {
        JSON body = this.getBody();
        if (body == null) {
            JSONObject bodyObj = new JSONObject();
            json.put("BODY", bodyObj);
            body = bodyObj;
        }
        if (body instanceof JSONObject == false) {
            throw new RuntimeException("不能将值设置到 JSONArray 对象");
        }
        ((JSONObject) body).put(key, value);
        return this;
    }

    @Override
    public final boolean isBinary() {
        return false;
    }

    @Override
    public final Packet setPayload(byte... payload) {
        try {
            // On an encoding failure the previous JSON object is kept.
            json = JSON.parseObject(new String(payload, charset));
        } catch (UnsupportedEncodingException e) {
            Logger.error("", e);
        }
        return this;
    }

    @Override
    public final byte[] getPayload() {
        byte[] bytes;
        try {
            bytes = json.toJSONString().getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            Logger.error("", e);
            bytes = new byte[0];
        }
        return bytes;
    }

    public final Integer getCode() {
        return getHead().getInteger("CODE");
    }

    public final String getKey() {
        return getHead().getString("KEY");
    }

    public final String getMessage() {
        return getHead().getString("MESSAGE");
    }

    public final JSON getBody() {
        return (JSON) json.get("BODY");
    }
}
