/*
 * Declares an empty class, NewsListManager, with no fields or methods.
 */
package com.mimelor.lolly;

public class NewsListManager {

}
