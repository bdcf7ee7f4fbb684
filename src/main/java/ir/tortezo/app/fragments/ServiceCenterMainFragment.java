/*
 * An empty Fragment subclass that adds nothing to the base behaviour.
 */
package ir.tortezo.app.fragments;

import ir.tortezo.app.fm.Fragment;

public class ServiceCenterMainFragment extends Fragment {



    public ServiceCenterMainFragment(){
        super();
    }
}
