package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

import java.util.List;

/** Something visual filters apply to (a media object, a scene, a caption, the whole timeline). */
public interface VisualFilterInterface {

    void changeFilter(int filterType, float... values) throws InvalidArgumentException;

    void changeFilter(VisualFilterConfig config) throws InvalidArgumentException;

    void changeFilterList(List<VisualFilterConfig> list) throws InvalidArgumentException;

    List<VisualFilterConfig> getFilterList();
}
