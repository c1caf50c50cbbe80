package com.selrerio.client.enum_type;

/**
 * 注册状态
 */
public enum E_RegState {
    ERS_STATE_1(0, "未初始化"),
    ERS_STATE_2(1, "初始化中"),
    ERS_STATE_3(2, "初始化成功"),
    ERS_STATE_4(3, "初始化失败");

    int key;
    String desc;

    public int getKey(){
        return key;
    }

    E_RegState(int key, String desc){
        this.key = key;
        this.desc = desc;
    }
}
