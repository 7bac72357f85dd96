/*
 * Hands the clicked view to RegisterProfileFragment.pickImage, which starts choosing a profile
 * image.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ProfilePictureClickListener implements View.OnClickListener
{
    final RegisterProfileFragment fragment;

    ProfilePictureClickListener(RegisterProfileFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.pickImage(v);
    }
}
