/*
 * Chooses, when its view is created, which child fragment fills the replacement layout. A stored
 * token of one or more characters shows the more screen, and any other token shows the login
 * screen. Both paths go through the child fragment manager, so the chosen screen lives inside this
 * fragment and is recorded on the child back stack.
 */
package com.elviro.Kawsar.view_presenter.home.frag.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.view_presenter.login.LoginFragment;

public class EmptyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_empty, container, false);
        // Token length alone decides the branch; no other check on the stored value is made here.
        if(PrefManager.getInstance(getActivity()).getToken().length()>0){
            addMoreFragment();
        }else{
            addLoginFragment();
        }
        return rootView;
    }

    private void addMoreFragment() {
        MoreFragment moreFragment=new MoreFragment(getActivity());
        FragmentTransaction transaction=getChildFragmentManager().beginTransaction();
        transaction.addToBackStack("null");
        transaction.replace(R.id.fragment_replacement_layout,moreFragment).commit();
    }

    private void addLoginFragment() {
        LoginFragment loginFragment=new LoginFragment(getActivity());
        FragmentTransaction transaction=getChildFragmentManager().beginTransaction();
        transaction.addToBackStack("null");
        transaction.replace(R.id.fragment_replacement_layout,loginFragment).commit();
    }
}
