/*
 * Carries the four values that NetWorks.imageProgressPost sends as the form fields limituse,
 * loginkey, phonenumber and tasktag of the ocr/progress request; every field starts null and is
 * set one at a time through its setter before the call.
 */
package com.solnero.androidtxtocr.bean;

/** 查询识别进度的参数 */
public class ImageDoListenerBean {

    private String limituse;
    private String loginkey;
    private String phonenumber;
    private String tasktag;

    public String getLimituse() {
        return limituse;
    }

    public void setLimituse(String limituse) {
        this.limituse = limituse;
    }

    public String getLoginkey() {
        return loginkey;
    }

    public void setLoginkey(String loginkey) {
        this.loginkey = loginkey;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getTasktag() {
        return tasktag;
    }

    public void setTasktag(String tasktag) {
        this.tasktag = tasktag;
    }
}
