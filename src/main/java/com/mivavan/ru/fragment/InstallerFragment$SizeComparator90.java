package com.mivavan.ru.fragment;

import com.mivavan.ru.ApkFileItem;

import java.util.Comparator;

class InstallerFragment$SizeComparator90 implements Comparator<ApkFileItem> {

    public int compare(ApkFileItem object1, ApkFileItem object2) {
        if (object1 != null && object2 != null) {
            // Sorts largest first. The long difference is truncated to int, so gaps of 2 GiB or
            // more can give the wrong sign.
            return -(int) (object1.getSize() - object2.getSize());
        }
        return 0;
    }
}
