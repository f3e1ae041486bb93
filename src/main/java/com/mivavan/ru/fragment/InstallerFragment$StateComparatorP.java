package com.mivavan.ru.fragment;

import com.mivavan.ru.ApkFileItem;

import java.util.Comparator;

class InstallerFragment$StateComparatorP implements Comparator<ApkFileItem> {

    public int compare(ApkFileItem object1, ApkFileItem object2) {
        if (object1 != null && object2 != null) {
            // Sorts by descending state number, so 4 comes first and 1 last.
            return object2.getState() - object1.getState();
        }
        return 0;
    }
}
