package com.altavan.community.ui.personal;

import com.altavan.user.db.UserInfoDAO;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class PersonalInfoActivity_MembersInjector implements MembersInjector<PersonalInfoActivity> {
    /**
     * Assigns the field directly, so userInfoDao must stay assignable from this package.
     */
    public static void injectUserInfoDAO(PersonalInfoActivity personalInfoActivity, UserInfoDAO userInfoDAO) {
        personalInfoActivity.userInfoDao = userInfoDAO;
    }
}
