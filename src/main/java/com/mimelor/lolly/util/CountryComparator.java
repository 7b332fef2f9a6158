package com.mimelor.lolly.util;

import com.mimelor.lolly.userpage.model.SortCountryBean;

import java.util.Comparator;

/**
 * Orders countries with "@" first, "#" last and the rest by name. Two items both marked "@", or both
 * marked "#", compare as equal.
 */
public class CountryComparator implements Comparator<SortCountryBean> {

    @Override
    public int compare(SortCountryBean o1, SortCountryBean o2) {
        //这个是按照A~Z的顺序
        //所有sortLetters为"@"的排在前面（推荐），所有sortLetters为"#"的排在最后面
        if ((o1.sortLetters.equals("@") || o1.sortLetters.equals("#"))
                && o1.sortLetters.equals(o2.sortLetters)) {
            return 0;
        } else if (o1.sortLetters.equals("@") || o2.sortLetters.equals("#")) {
            return -1;
        } else if (o1.sortLetters.equals("#") || o2.sortLetters.equals("@")) {
            return 1;
        } else {
            // Plain String.compareTo is case-sensitive, so upper-case names sort before lower-case
            // ones.
            return o1.name.compareTo(o2.name);
        }
    }
}
