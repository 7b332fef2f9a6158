/*
 * Declares an empty photo bean with no fields or methods.
 */
package com.mimelor.lolly.photo.bean;

public class Photo  {
}
