/*
 * Manages an ordered list of FragmentStacks, giving each its own FrameLayout holder placed inside
 * a SuckView, and a stack's index in the list is the position that view scrolls to. The active
 * stack is found by scanning for the first one whose isActive is true. Switching deactivates that
 * stack, activates the target, scrolls to it and notifies listeners. A copy of the list sorted by
 * descending priority is rebuilt on every addStack and removeStack and is used to pick a fallback
 * stack. Lifecycle events are sent to every fragment of every stack.
 */
package ir.tortezo.app.fm;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentManager {
    private FragmentActivity activity = null;
    /**
     * Must be set through setSuckView before addStack or any switch; those calls use it without a
     * null check.
     */
    private SuckView mainHolder = null;

    public void setSuckView(SuckView view){
        this.mainHolder = view;
    }
    public SuckView getSuckView(){
        return mainHolder;
    }

    void init(Bundle bundle){

    }

    void lowMemory(){
        for(FragmentStack stack : stacks){
            for(Fragment f : stack.getFragments()){
                f.onLowMemory();
            }
        }
    }

    void resume(){
        for(FragmentStack stack : stacks){
            for(Fragment f : stack.getFragments()){
                f.onResume();
            }
        }
    }

    void pause(){
        for(FragmentStack stack : stacks){
            for(Fragment f : stack.getFragments()){
                f.onPause();
            }
        }
    }

    void saveInstanceState() {
        for(FragmentStack stack : stacks){
            for(Fragment f : stack.getFragments()){
                // Fragments receive null rather than a bundle to write into.
                f.onSaveInstanceState(null);
            }
        }
    }

    void destroy() {
        for(FragmentStack stack : stacks){
            for(Fragment f : stack.getFragments()){
                // Each fragment's view is detached from its stack's holder right after its
                // onDestroy.
                f.onDestroy();
                stack.getHolder().removeView(f.getView());
            }
        }
    }

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for(FragmentStack stack : stacks){
            for(Fragment f : stack.getFragments()){
                f.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    void configurationChanged(Configuration newConfig) {
        for(FragmentStack stack : stacks){
            for(Fragment f : stack.getFragments()){
                f.onConfigurationChanged(newConfig);
            }
        }
    }

    void activityResult(int requestCode, int resultCode, Intent data) {
        for(FragmentStack stack : stacks){
            for(Fragment f : stack.getFragments()){
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    boolean keyDown(int keyCode, KeyEvent event){
        // Uses getTop, the last added stack, while keyUp uses the active stack; these can differ
        // after a switch.
        FragmentStack stack = getTop();
        if(stack != null){
            Fragment fragment = stack.getTop();
            if(fragment != null){
                return fragment.onKeyDown(keyCode, event);
            }
        }
        return false;
    }
    boolean keyUp(int keyCode, KeyEvent event){
        for(FragmentStack stack : stacks){
            Log.d("stack", stack.toString());
        }
        // The stack lookups logged above do not affect the result.
        FragmentStack stack = getActive();
        Log.d("FragmentManager.getTop()", "" + stack);
        if(stack != null){
            Fragment fragment = stack.getTop();
            boolean result = false;
            Log.d("FragmentStack.getTop()", "" + fragment);
            if(fragment != null){
                result = fragment.onKeyUp(keyCode, event);
                if(result){
                    // When the consumed key left the active stack empty, control moves to the
                    // highest-priority stack that still has fragments; with none left, false lets
                    // the activity handle the key.
                    if(!stack.hasAny()){
                        FragmentStack anotherStack = getAnotherBusyStack();
                        if(anotherStack != null){
                            // switch to next stack with Fragments
                            this.switchInternal(anotherStack);
                        }else{
                            return false;
                        }
                    }
                }
            }
            return result;
        }else{
            return false;
        }
    }

    void removeFragment(Fragment fragment){
        this.remove(fragment);
        // The emptied stack cannot be chosen next, because getAnotherBusyStack skips stacks
        // without fragments.
        if(!fragment.getFragmentStack().hasAny()){
            FragmentStack nextStack = getAnotherBusyStack();
            if(nextStack != null){
                this.switchInternal(nextStack);
            }
        }
    }

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    void setFragmentActivity(FragmentActivity activity) {
        this.activity = activity;
    }


    public void addOnFragmentStateChanged(OnFragmentStackChanged callback){
        listeners.add(callback);
    }

    public void removeOnFragmentStateChanged(OnFragmentStackChanged callback){
        listeners.remove(callback);
    }

    public void add(FragmentStack stack, Fragment fragment){
        stack.add(fragment);
    }

    public void add(Fragment fragment){
        // With no active stack, the fragment is silently dropped.
        FragmentStack activeStack = getActiveStack();
        if(activeStack != null)
            activeStack.add(fragment);
    }

    public void add(int stackId, Fragment fragment){
        // stackId is the list index; an unknown id makes ArrayList.get throw.
        FragmentStack fragmentStack = stacks.get(stackId);
        fragmentStack.add(fragment);
    }

    public void remove(Fragment fragment){
        FragmentStack stack = fragment.getFragmentStack();
        stack.remove(fragment);
    }

    public void notifyLowMemory(){
        lowMemory();
    }

    public void switchStack(int stackId){
        // The order is: hide the current stack, show the target, scroll, then onSwitch last,
        // whereas switchInternal sends onSwitch first. If the target is already active, it is
        // deactivated and then reactivated.
        FragmentStack active = this.getActiveStack();
        FragmentStack stack = this.stacks.get(stackId);
        if(stack != null){
            if(active != null){
                active.deactive();
                dispatchOnHide(active);
            }
            stack.active();
            dispatchOnShow(stack);
            mainHolder.scrollPos(stack.getPos());
        }
        dispatchOnSwitch(stack);
    }

    public void switchToHighest(){
        FragmentStack stack = getHighestPriority();
        Log.d("FragmentManager.getHighestPriority()", "" + stack);
        // Does nothing when no stack has a priority of zero or more.
        if(stack != null) switchInternal(stack);
    }

    public void switchStack(FragmentStack stack){
        // Stacks that were never added are ignored, and no onSwitch is sent from here.
        if(stacks.contains(stack)){
            FragmentStack active = getActiveStack();
            if(active != null){
                active.deactive();
                dispatchOnHide(active);
            }
            stack.active();
            dispatchOnShow(stack);
            mainHolder.scrollPos(stack.getPos());
        }
    }

    public void switchInternal(int stackId){
        FragmentStack stack = stacks.get(stackId);
        if(stack != null) {
            dispatchOnSwitch(stack);
            switchStack(stack);
        }

    }
    /**
     * Listeners hear onSwitch before the hide and show events of the switch.
     */
    private void switchInternal(FragmentStack stack){
        dispatchOnSwitch(stack);
        switchStack(stack);
    }

    public void addStack(FragmentStack stack){
        // The holder is created from the activity, so the manager's activity must be set first.
        ViewGroup holder = new FrameLayout(getActivity());
        stack.setHolder(holder);
        stack.setFragmentManager(this);
        mainHolder.addView(holder);
        this.stacks.add(stack);
        // The position equals the list index, so a third stack gets position 2.
        stack.setPos(stacks.size() - 1);
        // The new stack is activated only when some stack is already active; the first stack added
        // stays inactive until a switch.
        if(getActiveStack() != null) stack.active();
        sortedStacks = getSortedStacks();
    }

    public void removeStack(FragmentStack stack){
        ViewGroup root = stack.getHolder();
        // Fragments are cleared and the stack deactivated before its holder leaves the SuckView.
        stack.removeAll();
        stack.deactive();
        mainHolder.removeView(root);
        stacks.remove(stack);
        sortedStacks = getSortedStacks();
        int index = 0;
        // Positions are renumbered to stay equal to list indexes: removing B from A, B, C gives A
        // 0 and C 1.
        for(FragmentStack s : stacks){
            s.setPos(index++);
        }
        FragmentStack active = getTop();
        // The last stack in the list becomes active, whichever stack was removed.
        if(active != null) active.active();
    }

    public FragmentStack getActiveStack(){
        for(FragmentStack stack : stacks){
            if(stack.isActive()) return stack;
        }
        return null;
    }
    /**
     * The last added stack, which is not necessarily the active one.
     */
    public FragmentStack getTop(){
        if(stacks.size() > 0) return stacks.get(stacks.size() - 1);
        else return null;
    }

    public FragmentStack getActive(){
        for(FragmentStack stack : stacks){
            if(stack.isActive()) return stack;
        }
        return null;
    }

    private void dispatchOnHide(FragmentStack stack){
        for(OnFragmentStackChanged listener : listeners){
            listener.onHide(stack);
        }
    }

    private void dispatchOnShow(FragmentStack stack){
        for(OnFragmentStackChanged listener : listeners){
            listener.onShow(stack);
        }
    }

    void dispatchOnFragmentActive(Fragment fragment){
        for(OnFragmentStackChanged listener : listeners){
            listener.onFragmentActive(fragment);
        }
    }

    void dispatchOnActionBarChanged(Fragment fragment){
        for(OnFragmentStackChanged listener : listeners){
            listener.onActionBarChanged(fragment);
        }
    }

    private void dispatchOnSwitch(FragmentStack stack){
        for(OnFragmentStackChanged listener : listeners){
            listener.onSwitch(stack);
        }
    }
    public FragmentStack getAnotherBusyStack(){
        // Walks stacks from highest priority down; stacks with equal priority keep their list
        // order because Collections.sort is stable.
        for(FragmentStack stack : sortedStacks){
            if(stack.hasAny()){
                return stack;
            }
        }
        return null;
    }

    public FragmentStack getHighestPriority(){
        // Starting at -1 means stacks with a negative priority are never returned; among equal
        // priorities the first in sorted order wins.
        int max = -1;
        FragmentStack out = null;
        for(FragmentStack stack : sortedStacks){
            if(stack.getPriority() > max){
                out = stack;
                max = stack.getPriority();
            }
        }
        return out;
    }
    public ArrayList<FragmentStack> getSortedStacks(){
        ArrayList<FragmentStack> list = new ArrayList<>();
        for(FragmentStack stack : stacks){
            list.add(stack);
        }
        Collections.sort(list, new Comparator<FragmentStack>() {
            @Override
            public int compare(FragmentStack a1, FragmentStack a2) {
                // Subtracting a1 from a2 sorts in descending order: priorities 1, 5, 3 become 5,
                // 3, 1.
                return a2.getPriority() - a1.getPriority();
            }
        });
        return list;
    }
    public FragmentStack getStack(int id){
        return stacks.get(id);
    }
    public void popStackToPos(int stackId, int pos){
        // stackId is a list index, and the stack must exist.
        FragmentStack stack = getStack(stackId);
        stack.popToPos(pos);
    }

    /**
     * Insertion order here sets each stack's position and decides what getTop returns.
     */
    private ArrayList<FragmentStack> stacks = new ArrayList<>();
    /**
     * A cached sorted copy; it is stale until the next addStack or removeStack if a stack's
     * priority changes in between.
     */
    private ArrayList<FragmentStack> sortedStacks = new ArrayList<>();
    private ArrayList<OnFragmentStackChanged> listeners = new ArrayList<>();


    private static FragmentManager instance = null;

}
