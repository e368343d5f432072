/*
 * Holds one contact phone number with its type, optional custom label and contact row ids. Every
 * constructor and setPhoneNum pass the number through Utils.filterUnNumber before storing it.
 * equals and hashCode look only at that stored number, so Phones with different ids, types or
 * labels but the same filtered number are equal and hash alike.
 */
package com.dralalia.xldutils.bean;

import com.dralalia.xldutils.utils.Utils;

public class Phone {
    private static final long serialVersionUID = -1086069361640884784L;
    /**
     *  联系人类型： 自定义
     */
    static public final int CUSTOM_TYPE= 0;

    public long id;
    public int type ;
    public String customLabel; //自定义类型备注名
    private String phoneNum;
    public long rawContactId;

    public Phone(int type, String phone) {
        phone = Utils.filterUnNumber(phone);
        this.type = type;
        this.phoneNum = phone;
    }

    /**
     * Label constructors force type to CUSTOM_TYPE; the constructors taking a type leave
     * customLabel null.
     */
    public Phone(String phone, String label) {
        phone = Utils.filterUnNumber(phone);
        this.type = CUSTOM_TYPE;
        this.phoneNum = phone;
        this.customLabel = label;
    }

    public Phone(long rawId, long id, int type, String phone) {
        phone = Utils.filterUnNumber(phone);
        this.rawContactId = rawId;
        this.id = id;
        this.type = type;
        this.phoneNum = phone;
    }

    public Phone(long rawId, long id, String phone, String label) {
        phone = Utils.filterUnNumber(phone);
        this.rawContactId = rawId;
        this.id = id;
        this.type = CUSTOM_TYPE;
        this.customLabel = label;
        this.phoneNum = phone;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phone) {
        this.phoneNum = Utils.filterUnNumber(phone);
    }

    /**
     * Clears number and label but keeps ids and type. Afterwards hashCode is 31 (31·1+0), and
     * equals matches any Phone whose number is also null.
     */
    public void releaseResources(){
        this.phoneNum = null;
        this.customLabel = null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((phoneNum == null) ? 0 : phoneNum.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class check, so an instance of a subclass never equals a plain Phone, even with
        // the same number.
        if (getClass() != obj.getClass())
            return false;

        Phone phoneObj = (Phone)obj;

        if (phoneNum == null) {
            if (phoneObj.phoneNum != null)
                return false;
        } else if (!phoneNum.equals(phoneObj.phoneNum))
            return false;
        return true;
    }
}
