/*
 * Shared request and result codes for the user page's photo-wall edit flow, so the caller and the
 * edit page agree.
 */
package com.mimelor.lolly.util;

public interface ActivityResultCode {
    interface UserPage {
        /**
         * 相册背景墙请求编辑
         */
        int REQUEST_CODE_USER_INFO_PHOTO_WALL_EDIT = 10001;
        /**
         * 相册编辑页结果：背景墙移除
         */
        int RESULT_CODE_USER_INFO_PHOTO_WALL_REMOVE = 10002;

        /**
         * 相册编辑页结果：背景墙换一张
         */
        int RESULT_CODE_USER_INFO_PHOTO_WALL_HEAD = 10003;
    }
}
