/*
 * Holds one user name string, which stays null until setUserName is called.
 */
package com.priberio.decode.scan.handler.holder;

public class UserNameHolder {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
