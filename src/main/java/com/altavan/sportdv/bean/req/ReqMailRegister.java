package com.altavan.sportdv.bean.req;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * E-mail registration request. RegisterFragment fills email and passWord and hands it to the name
 * page as a Serializable; EmailInputNameFragment adds the names and deviceNo and sends toMap().
 */
public class ReqMailRegister implements Serializable {

    private static final long serialVersionUID = 1L;

    public String email;
    public String passWord;
    public String surname;
    public String name;
    public String deviceNo;

    /**
     * The form fields of the register call; null or empty values are left out.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            map.put("email", email);
        }
        if (!TextUtils.isEmpty(passWord)) {
            map.put("passWord", passWord);
        }
        if (!TextUtils.isEmpty(surname)) {
            map.put("surname", surname);
        }
        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
        }
        if (!TextUtils.isEmpty(deviceNo)) {
            map.put("deviceNo", deviceNo);
        }
        return map;
    }
}
