package com.fenrano.api;

import java.util.ArrayList;
import java.util.List;

/** Converts every item of a list; a null list stays null. */
public final class u1411 {
    public static <F, T> List<T> 䱮(List<F> list, u3523<F, T> converter) {
        if (list == null) return null;
        List<T> out = new ArrayList<>(list.size());
        for (F item : list) out.add(converter.convert(item));
        return out;
    }
}
