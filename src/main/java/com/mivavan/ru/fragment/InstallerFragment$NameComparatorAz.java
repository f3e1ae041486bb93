package com.mivavan.ru.fragment;

import com.mivavan.ru.ApkFileItem;

import java.util.Comparator;

/**
 * Case-insensitive name order. Any null argument or null name compares as equal.
 */
class InstallerFragment$NameComparatorAz implements Comparator<ApkFileItem> {

    public int compare(ApkFileItem object1, ApkFileItem object2) {
        if (object1 != null && object2 != null) {
            if (object1.getName() != null && object2.getName() != null) {
                return object1.getName().compareToIgnoreCase(
                        object2.getName());
            }
        }
        return 0;
    }
}
