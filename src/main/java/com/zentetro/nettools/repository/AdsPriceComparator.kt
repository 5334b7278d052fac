/*
 * Compares AdsInfo by adsPrice for sorting; equal prices or any null argument compare as 0.
 */
package com.zentetro.nettools.repository

import com.zentetro.nettools.dao.AdsInfo
import java.util.Comparator

// Orders ads by price, highest first
class AdsPriceComparator internal constructor() : Comparator<AdsInfo> {
    override fun compare(o1: AdsInfo?, o2: AdsInfo?): Int {
        var res = 0
        if (o2 != null && o1 != null) {
            // For example, if o1 has price 3 and o2 has price 5, this returns 1, so o1 sorts after
            // o2.
            if (o2.adsPrice > o1.adsPrice) {
                res = 1
            } else if (o2.adsPrice < o1.adsPrice) {
                res = -1
            }
        }
        return res
    }
}
