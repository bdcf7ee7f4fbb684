/*
 * Reads a ViewModel from the first element of a binary array with ViewModel.parse, logs it, and
 * exposes it through getViewModel.
 */
package ir.tortezo.app.models.search;

import android.util.Log;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;

import ir.tortezo.app.models.view.ViewModel;

public class ViewResultItem extends ResultItem {

  private ViewModel viewModel = null;

  public void parseBinary(BinaryBase base) throws Exception {
    BinaryArray array = base.array();
    // The cast assumes the first element is a BinaryBase. Any other type throws
    // ClassCastException.
    viewModel = ViewModel.parse((BinaryBase) array.get());
    Log.d("ViewResultItem", "after parsing " + viewModel);
  }

  public ViewModel getViewModel() {
    return viewModel;
  }

  public BinaryBase toBinary() {
    return null;
  }
}
