/*
 * Reports clicks on the profile edit page through ClickMonitor. Each public method passes its own
 * label to EditUserPage, which adds the prefix xiugaiziliaoPage_. Each obtainMonitor call returns
 * a new instance.
 */
package com.mimelor.lolly.monitor;

/**
 * function: 编辑页面监控
 */
public class EditUserPageMonitor extends ClickMonitor {

    /**
     * 获取监控
     *
     * @return
     */
    public static EditUserPageMonitor obtainMonitor() {
        return new EditUserPageMonitor();
    }


    private void EditUserPage(String type) {
        // For example, saveEditUserPage gives xiugaiziliaoPage_save.
        super.content = "xiugaiziliaoPage_" + type;
        monitor();
    }

    public void ReturnEditUserPage() {
        EditUserPage("Return");
    }

    public void saveEditUserPage() {
        EditUserPage("save");
    }

    public void datumoshiEditUserPage() {
        EditUserPage("datumoshi");
    }

    public void datufanhuiEditUserPage() {
        EditUserPage("datufanhui");
    }

    public void UploadPicEditUserPage() {
        EditUserPage("UploadPic");
    }

    public void nichengEditUserPage() {
        EditUserPage("nicheng");
    }

    public void shengriEditUserPage() {
        EditUserPage("shengri");
    }

    public void yuyanEditUserPage() {
        EditUserPage("yuyan");
    }

    public void guojiaEditUserPage() {
        EditUserPage("guojia");
    }

    public void jieshaozijiEditUserPage() {
        EditUserPage("jieshaoziji");
    }

}
