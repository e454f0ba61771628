package com.altavan.sportdv;

/**
 * Has no members; binding variable ids are listed in DataBinderMapperImpl.InnerBrLookup.
 */
public class BR {
}
