package com.jaltelio.SimLawCase.Recommender.domain;

/**
 * Constant order fixes ordinal(); append new kinds so existing ordinal values stay the same.
 */
public enum FilterType {
    Must,//且
    Probably,//或
    MustNot//非
}
