package com.fenrano.api;

import java.util.ArrayList;
import java.util.List;

/** Converts every item of a list; a null list stays null. */
public final class ListConverter {
    public static <F, T> List<T> convert(List<F> list, Converter<F, T> converter) {
        if (list == null) return null;
        // Keeps order and size, and null items go to the converter as they are.
        List<T> out = new ArrayList<>(list.size());
        for (F item : list) out.add(converter.convert(item));
        return out;
    }
}
