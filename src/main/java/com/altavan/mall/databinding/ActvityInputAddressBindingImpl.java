/*
 * Binds the address-entry layout in both directions. Data flows from an InputAddressViewModel and
 * a RepReward into the input holders and labels, and typed text flows back into the view model's
 * current InputAddressModel through five inverse listeners. Setting a variable, or a change in one
 * of three LiveData values (inputModel, advice, nextError), ORs a bit into mDirtyFlags and
 * requests a rebind. executeBindings then takes a snapshot of the bits and refreshes only the view
 * groups whose mask those bits hit. Listeners, hints and back-press handling are attached on
 * passes after invalidateAll, and clicks on the city, area and submit views are routed by id into
 * _internalCallbackOnClick.
 */
package com.altavan.mall.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.R;
import com.altavan.commlib.widget.alpha.AlphaImageButton;
import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.mall.BR;
import com.altavan.mall.binding.ViewBinding;
import com.altavan.mall.generated.callback.OnClickListener;
import com.altavan.mall.holder.InputEditTextHolder;
import com.altavan.mall.holder.InputTextHolder;
import com.altavan.mall.model.InputAddressModel;
import com.altavan.mall.model.rep.RepMallAdvice;
import com.altavan.mall.model.rep.RepReward;
import com.altavan.mall.ui.InputAddressActivity;
import com.altavan.mall.viewmodel.InputAddressViewModel;

public class ActvityInputAddressBindingImpl extends ActvityInputAddressBinding implements OnClickListener.Listener {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Null because all 12 slots of the bindings array are bound views, so no id-only views
        // need mapping.
        sViewsWithIds = null;
    }
    // views
    public final LinearLayout mboundView0;
    // listeners
    public final View.OnClickListener mCallback20;
    /**
     * Ids 1, 2 and 3 route clicks from the city input, the area input and the submit button
     * respectively.
     */
    public final View.OnClickListener mCallback19;
    public final View.OnClickListener mCallback21;
    // Inverse Binding Event Handlers
    public InverseBindingListener address1InputandroidTextAttrChanged = new InverseBindingListener() {

        // The address1 holder calls this when its text changes. It copies the text into the
        // model's address1 field and drops the text silently if the view model, the LiveData or
        // its current value is null.
        @Override
        public void onChange() {
            // Inverse of viewModel.inputModel.inputAddress1
            String address1InputText = InputEditTextHolder.getInputText(ActvityInputAddressBindingImpl.this.address1Input);
            InputAddressViewModel inputAddressViewModel = ActvityInputAddressBindingImpl.this.mViewModel;
            if (inputAddressViewModel != null) {
                LiveData<InputAddressModel> inputModel = inputAddressViewModel.getInputModel();
                if (inputModel != null) {
                    InputAddressModel inputModelValue = inputModel.getValue();
                    if (inputModelValue != null) {
                        // Changes the held object instead of calling setValue on the LiveData, so
                        // this write itself raises no inputModel change event.
                        inputModelValue.setInputAddress1(address1InputText);
                    }
                }
            }
        }
    };
    public InverseBindingListener address2InputandroidTextAttrChanged = new InverseBindingListener() {

        // Same path as the address1 listener, but the text goes into the model's address2 field.
        @Override
        public void onChange() {
            // Inverse of viewModel.inputModel.inputAddress2
            String address2InputText = InputEditTextHolder.getInputText(ActvityInputAddressBindingImpl.this.address2Input);
            InputAddressViewModel inputAddressViewModel = ActvityInputAddressBindingImpl.this.mViewModel;
            if (inputAddressViewModel != null) {
                LiveData<InputAddressModel> inputModel = inputAddressViewModel.getInputModel();
                if (inputModel != null) {
                    InputAddressModel inputModelValue = inputModel.getValue();
                    if (inputModelValue != null) {
                        inputModelValue.setInputAddress2(address2InputText);
                    }
                }
            }
        }
    };
    public InverseBindingListener postCodeInputandroidTextAttrChanged = new InverseBindingListener() {

        // Same path, but the post code holder's text is stored through setInputCode.
        @Override
        public void onChange() {
            // Inverse of viewModel.inputModel.inputCode
            String postCodeInputText = InputEditTextHolder.getInputText(ActvityInputAddressBindingImpl.this.postCodeInput);
            InputAddressViewModel inputAddressViewModel = ActvityInputAddressBindingImpl.this.mViewModel;
            if (inputAddressViewModel != null) {
                LiveData<InputAddressModel> inputModel = inputAddressViewModel.getInputModel();
                if (inputModel != null) {
                    InputAddressModel inputModelValue = inputModel.getValue();
                    if (inputModelValue != null) {
                        inputModelValue.setInputCode(postCodeInputText);
                    }
                }
            }
        }
    };
    public InverseBindingListener mobileInputandroidTextAttrChanged = new InverseBindingListener() {

        // Same path for the mobile holder. Only the holder's input text is written back, not the
        // phone code prefix shown next to it.
        @Override
        public void onChange() {
            // Inverse of viewModel.inputModel.inputMobile
            String mobileInputText = InputEditTextHolder.getInputText(ActvityInputAddressBindingImpl.this.mobileInput);
            InputAddressViewModel inputAddressViewModel = ActvityInputAddressBindingImpl.this.mViewModel;
            if (inputAddressViewModel != null) {
                LiveData<InputAddressModel> inputModel = inputAddressViewModel.getInputModel();
                if (inputModel != null) {
                    InputAddressModel inputModelValue = inputModel.getValue();
                    if (inputModelValue != null) {
                        inputModelValue.setInputMobile(mobileInputText);
                    }
                }
            }
        }
    };
    public InverseBindingListener nameInputandroidTextAttrChanged = new InverseBindingListener() {

        // Same path, copying the name holder's text into the model's name field.
        @Override
        public void onChange() {
            // Inverse of viewModel.inputModel.inputName
            String nameInputText = InputEditTextHolder.getInputText(ActvityInputAddressBindingImpl.this.nameInput);
            InputAddressViewModel inputAddressViewModel = ActvityInputAddressBindingImpl.this.mViewModel;
            if (inputAddressViewModel != null) {
                LiveData<InputAddressModel> inputModel = inputAddressViewModel.getInputModel();
                if (inputModel != null) {
                    InputAddressModel inputModelValue = inputModel.getValue();
                    if (inputModelValue != null) {
                        inputModelValue.setInputName(nameInputText);
                    }
                }
            }
        }
    };
    // End Inverse Binding Event Handlers

    public ActvityInputAddressBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 12 slots: the root LinearLayout at slot 0 and the eleven bound views at slots 1 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public ActvityInputAddressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 observable slots: 0 for the view model, 1 for inputModel, 2 for advice and 3 for
        // nextError, matching the cases in onFieldChange.
        super(bindingComponent, root, 4
            , (AlphaTextView) bindings[2]
            , (AlphaImageButton) bindings[1]
            , (AlphaTextView) bindings[11]
            , (InputEditTextHolder) bindings[5]
            , (InputEditTextHolder) bindings[6]
            , (InputTextHolder) bindings[9]
            , (InputTextHolder) bindings[8]
            , (InputEditTextHolder) bindings[10]
            , (InputTextHolder) bindings[7]
            , (InputEditTextHolder) bindings[4]
            , (InputEditTextHolder) bindings[3]
            );
        // Clears the layout tags on every bound view once the views have been located and stored.
        this.describeText.setTag(null);
        this.backButton.setTag(null);
        this.submitButton.setTag(null);
        this.address1Input.setTag(null);
        this.address2Input.setTag(null);
        this.areaInput.setTag(null);
        this.cityInput.setTag(null);
        this.postCodeInput.setTag(null);
        this.countryInput.setTag(null);
        this.mobileInput.setTag(null);
        this.nameInput.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback19 = new OnClickListener(this, 1);
        mCallback20 = new OnClickListener(this, 2);
        mCallback21 = new OnClickListener(this, 3);
        // Forces a first full pass so that the listeners, the hints and all data groups are
        // applied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the full-refresh bit and belongs to every mask that executeBindings
                // tests (0x4f, 0x43, 0x45, 0x49, 0x50, 0x40), so this bit alone refreshes
                // everything.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns false for variable ids this layout does not declare, so the caller can tell that
        // the value was not taken.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((InputAddressViewModel) variable);
        }
        else if (BR.reward == variableId) {
            setReward((RepReward) variable);
        }
        else if (BR.proxyClick == variableId) {
            setProxyClick((InputAddressActivity.ProxyClick) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(InputAddressViewModel ViewModel) {
        // Re-points observable slot 0 at the new view model, so change notifications from the old
        // one no longer arrive here.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 sits in the 0x43, 0x45 and 0x49 masks, so a new view model causes all three
            // LiveData values to be read and registered again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setReward(RepReward Reward) {
        this.mReward = Reward;
        synchronized(this) {
            // 0x10 hits only the 0x50 mask, so a new reward refreshes just the submit label.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.reward);
        super.requestRebind();
    }
    @Override
    public void setProxyClick(InputAddressActivity.ProxyClick ProxyClick) {
        this.mProxyClick = ProxyClick;
        synchronized(this) {
            // 0x20 is tested by no mask, because the handler is read at click time instead.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.proxyClick);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // These slot numbers match the indices passed to updateLiveDataRegistration in
        // executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((InputAddressViewModel) object, fieldId);
            case 1 :
                return onChangeViewModelInputModel((MutableLiveData<InputAddressModel>) object, fieldId);
            case 2 :
                return onChangeViewModelAdvice((MutableLiveData<RepMallAdvice>) object, fieldId);
            case 3 :
                return onChangeViewModelNextError((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModel(InputAddressViewModel ViewModel, int fieldId) {
        // Only BR._all, the id for a whole-object change, marks a bit. Any other id returns false
        // and requests no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelInputModel(MutableLiveData<InputAddressModel> ViewModelInputModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 feeds the 0x45 mask, which drives the describe text and its visibility.
     */
    private boolean onChangeViewModelAdvice(MutableLiveData<RepMallAdvice> ViewModelAdvice, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 feeds the 0x49 mask, which drives the required markers on the inputs.
     */
    public final boolean onChangeViewModelNextError(MutableLiveData<Boolean> ViewModelNextError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and resets the bits under the lock, so a change during this pass sets fresh
            // bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        InputAddressViewModel viewModel = mViewModel;
        RepReward reward = mReward;
        String submitText = null;
        String viewModelInputModelGetValueInputMobile;
        String viewModelInputModelGetValueInputAddress1;
        String viewModelInputModelGetValueInputName;
        String viewModelInputModelGetValuePhoneCodeText;
        RepMallAdvice viewModelAdviceGetValue;
        boolean viewModelAdviceGetValueNull;
        boolean viewModelNextErrorValue;
        String viewModelInputModelGetValueInputArea;
        String viewModelInputModelGetValueInputCountry;
        String viewModelInputModelGetValueInputAddress2;
        String viewModelInputModelGetValueCountryCode;
        String viewModelInputModelGetValueInputCity;
        boolean viewModelInputModelGetValueInputAreaNull;
        String viewModelAdviceGetValueDescribe;
        String viewModelInputModelGetValueInputCode;

        // 0x4f means any view-model-related bit (0x1, 0x2, 0x4, 0x8) or the full refresh. Outside
        // it, every model-derived value is null or false.
        if ((dirtyFlags & 0x4fL) != 0) {
            // 0x43 covers the view model, inputModel and the full refresh.
            if ((dirtyFlags & 0x43L) != 0) {
                LiveData<InputAddressModel> viewModelInputModel = null;
                if (viewModel != null) {
                    // read viewModel.inputModel
                    viewModelInputModel = viewModel.getInputModel();
                }
                // Registered again on each pass, so slot 1 follows the LiveData of the current
                // view model. Without a view model, null is passed for this slot.
                updateLiveDataRegistration(1, viewModelInputModel);

                // read viewModel.inputModel.getValue()
                InputAddressModel viewModelInputModelValue = viewModelInputModel != null ? viewModelInputModel.getValue() : null;

                String viewModelInputModelGetValuePhoneCode;
                // With no model value, every field below is null, and null is what each holder's
                // bindText then receives.
                if (viewModelInputModelValue != null) {
                    viewModelInputModelGetValueInputMobile = viewModelInputModelValue.getInputMobile();
                    viewModelInputModelGetValueInputArea = viewModelInputModelValue.getInputArea();
                    viewModelInputModelGetValueInputCountry = viewModelInputModelValue.getInputCountry();
                    viewModelInputModelGetValueInputCode = viewModelInputModelValue.getInputCode();
                    viewModelInputModelGetValueInputAddress2 = viewModelInputModelValue.getInputAddress2();
                    viewModelInputModelGetValueCountryCode = viewModelInputModelValue.getCountryCode();
                    viewModelInputModelGetValueInputCity = viewModelInputModelValue.getInputCity();
                    viewModelInputModelGetValuePhoneCode = viewModelInputModelValue.getPhoneCode();
                    viewModelInputModelGetValueInputName = viewModelInputModelValue.getInputName();
                    viewModelInputModelGetValueInputAddress1 = viewModelInputModelValue.getInputAddress1();
                }
                else {
                    viewModelInputModelGetValueInputAddress1 = null;
                    viewModelInputModelGetValueInputMobile = null;
                    viewModelInputModelGetValuePhoneCode = null;
                    viewModelInputModelGetValueInputName = null;
                    viewModelInputModelGetValueInputArea = null;
                    viewModelInputModelGetValueInputCountry = null;
                    viewModelInputModelGetValueInputCode = null;
                    viewModelInputModelGetValueInputAddress2 = null;
                    viewModelInputModelGetValueCountryCode = null;
                    viewModelInputModelGetValueInputCity = null;
                }

                // read viewModel.inputModel.getValue().inputArea == null
                viewModelInputModelGetValueInputAreaNull = (viewModelInputModelGetValueInputArea) == (null);
                // read ("+") + (viewModel.inputModel.getValue().phoneCode)
                viewModelInputModelGetValuePhoneCodeText = ("+") + (viewModelInputModelGetValuePhoneCode);
            }
            else {
                // Reached when only the advice, nextError or reward bits are set. These nulls are
                // never applied, because the 0x43 view group is skipped on such a pass.
                viewModelInputModelGetValueInputAddress1 = null;
                viewModelInputModelGetValueInputMobile = null;
                viewModelInputModelGetValuePhoneCodeText = null;
                viewModelInputModelGetValueInputName = null;
                viewModelInputModelGetValueInputArea = null;
                viewModelInputModelGetValueInputCountry = null;
                viewModelInputModelGetValueInputCode = null;
                viewModelInputModelGetValueInputAddress2 = null;
                viewModelInputModelGetValueCountryCode = null;
                viewModelInputModelGetValueInputCity = null;
                viewModelInputModelGetValueInputAreaNull = false;
            }

            // 0x45 covers the view model, advice and the full refresh.
            long adviceDirtyFlags = dirtyFlags & 0x45L;
            if (adviceDirtyFlags != 0) {
                LiveData<RepMallAdvice> viewModelAdvice = null;
                if (viewModel != null) {
                    // read viewModel.advice
                    viewModelAdvice = viewModel.getAdvice();
                }
                // Slot 2 follows the advice LiveData of the current view model.
                updateLiveDataRegistration(2, viewModelAdvice);

                // read viewModel.advice.getValue()
                viewModelAdviceGetValue = viewModelAdvice != null ? viewModelAdvice.getValue() : null;
                viewModelAdviceGetValueNull = viewModelAdviceGetValue == null;
                // Records in the local flags whether advice was present: 0x80 when it was, 0x100
                // when it was null. The isOpen test further down relies on 0x80.
                if (adviceDirtyFlags != 0) {
                    if (viewModelAdviceGetValueNull) {
                        dirtyFlags |= 0x100L;
                    }
                    else {
                        dirtyFlags |= 0x80L;
                    }
                }
                if (viewModelAdviceGetValue != null) {
                    // read viewModel.advice.getValue().describe
                    viewModelAdviceGetValueDescribe = viewModelAdviceGetValue.getDescribe();
                }
                else {
                    viewModelAdviceGetValueDescribe = null;
                }
            }
            else {
                // Without an advice-related bit, bit 0x80 is never set and the describe group is
                // skipped, so these defaults are never shown.
                viewModelAdviceGetValue = null;
                viewModelAdviceGetValueDescribe = null;
                viewModelAdviceGetValueNull = false;
            }

            // 0x49 covers the view model, nextError and the full refresh.
            if ((dirtyFlags & 0x49L) != 0) {
                LiveData<Boolean> viewModelNextError = null;
                if (viewModel != null) {
                    // read viewModel.nextError
                    viewModelNextError = viewModel.getNextError();
                }
                // Slot 3 follows the nextError LiveData; a missing LiveData or a null value
                // unboxes to false.
                updateLiveDataRegistration(3, viewModelNextError);

                // read ViewDataBinding.safeUnbox(viewModel.nextError.getValue())
                viewModelNextErrorValue = ViewDataBinding.safeUnbox(viewModelNextError != null ? viewModelNextError.getValue() : null);
            }
            else {
                viewModelNextErrorValue = false;
            }
        }
        else {
            // Reached when nothing view-model-related changed, for example a pass caused only by
            // setReward or setProxyClick.
            viewModelAdviceGetValueDescribe = null;
            viewModelInputModelGetValueInputAddress1 = null;
            viewModelInputModelGetValueInputMobile = null;
            viewModelInputModelGetValuePhoneCodeText = null;
            viewModelInputModelGetValueInputName = null;
            viewModelAdviceGetValue = null;
            viewModelInputModelGetValueInputArea = null;
            viewModelInputModelGetValueInputCountry = null;
            viewModelInputModelGetValueInputCode = null;
            viewModelInputModelGetValueInputAddress2 = null;
            viewModelInputModelGetValueCountryCode = null;
            viewModelInputModelGetValueInputCity = null;
            viewModelNextErrorValue = false;
            viewModelAdviceGetValueNull = false;
            viewModelInputModelGetValueInputAreaNull = false;
        }

        // 0x50 covers the reward and the full refresh.
        long rewardDirtyFlags = dirtyFlags & 0x50L;
        // The label comes from two R classes. With no reward it is "sure" from the imported app R;
        // with a reward it is mall_text_2 from the mall module's R.
        if (rewardDirtyFlags != 0) {
            // read reward == null
            boolean rewardNull = reward == null;
            if (rewardDirtyFlags != 0) {
                dirtyFlags |= rewardNull ? 0x400L : 0x200L;
            }
            // read reward == null ? @string/sure : @string/mall_text_2
            submitText = rewardNull ? submitButton.getResources().getString(R.string.sure)
                    : submitButton.getResources().getString(com.altavan.mall.R.string.mall_text_2);
        }

        // the describe text is gone when there is no advice or when advice.isOpen is set
        boolean describeGone;
        // Bit 0x80 guarantees the advice was read in this pass and was non-null. For example,
        // advice with isOpen 1 hides the describe text, while isOpen 0 leaves it visible showing
        // advice.describe.
        if ((dirtyFlags & 0x80L) != 0 && (viewModelAdviceGetValue != null ? viewModelAdviceGetValue.isOpen() : 0) != 0) {
            describeGone = true;
        }
        else {
            describeGone = false;
        }
        long describeDirtyFlags = dirtyFlags & 0x45L;
        // A null advice always ends up gone, and its describe text is null as well.
        if (describeDirtyFlags != 0) {
            if (viewModelAdviceGetValueNull) {
                describeGone = true;
            }
            if (describeDirtyFlags != 0) {
                dirtyFlags |= describeGone ? 0x1000L : 0x800L;
            }
        }
        else {
            // Outside the advice mask this value is never applied, because the describe group
            // below is skipped.
            describeGone = false;
        }
        // batch finished
        if ((dirtyFlags & 0x45L) != 0) {
            ViewBinding.setViewGone(this.describeText, describeGone);
            TextViewBindingAdapter.setText(this.describeText, viewModelAdviceGetValueDescribe);
        }
        // Runs only on passes after invalidateAll. It ties each editable holder to its inverse
        // listener field, so typed text reaches the model, and it sets every hint from the mall
        // module's strings.
        if ((dirtyFlags & 0x40L) != 0) {
            ViewBinding.setBackPressOnClick(this.backButton, true);
            // The submit button uses id 3, which calls clearInput on the handler.
            this.submitButton.setOnClickListener(mCallback21);
            InputEditTextHolder.bindChangeListener(this.address1Input, address1InputandroidTextAttrChanged);
            InputEditTextHolder.bindHint(this.address1Input, this.address1Input.getResources().getString(com.altavan.mall.R.string.mall_text_5));
            InputEditTextHolder.bindChangeListener(this.address2Input, address2InputandroidTextAttrChanged);
            InputEditTextHolder.bindHint(this.address2Input, this.address2Input.getResources().getString(com.altavan.mall.R.string.mall_text_6));
            // The area and city inputs act as tap targets: ids 2 and 1 call openSelectAddress with
            // that same number.
            this.areaInput.setOnClickListener(mCallback20);
            InputTextHolder.bindHint(this.areaInput, this.areaInput.getResources().getString(com.altavan.mall.R.string.mall_text_9));
            InputTextHolder.bindEnter(this.areaInput, false);
            this.cityInput.setOnClickListener(mCallback19);
            InputTextHolder.bindHint(this.cityInput, this.cityInput.getResources().getString(com.altavan.mall.R.string.mall_text_8));
            InputTextHolder.bindEnter(this.cityInput, true);
            InputEditTextHolder.bindChangeListener(this.postCodeInput, postCodeInputandroidTextAttrChanged);
            InputEditTextHolder.bindHint(this.postCodeInput, this.postCodeInput.getResources().getString(com.altavan.mall.R.string.mall_text_10));
            // The country input gets a hint and bindEnter but no click listener and no inverse
            // listener.
            InputTextHolder.bindHint(this.countryInput, this.countryInput.getResources().getString(com.altavan.mall.R.string.mall_text_7));
            InputTextHolder.bindEnter(this.countryInput, false);
            InputEditTextHolder.bindChangeListener(this.mobileInput, mobileInputandroidTextAttrChanged);
            InputEditTextHolder.bindHint(this.mobileInput, this.mobileInput.getResources().getString(com.altavan.mall.R.string.mall_text_4));
            InputEditTextHolder.bindChangeListener(this.nameInput, nameInputandroidTextAttrChanged);
            InputEditTextHolder.bindHint(this.nameInput, this.nameInput.getResources().getString(com.altavan.mall.R.string.mall_text_3));
        }
        // The label chosen above depends on whether a reward is set.
        if ((dirtyFlags & 0x50L) != 0) {
            TextViewBindingAdapter.setText(this.submitButton, submitText);
        }
        // Maps the model fields onto the holders. For example, a phoneCode of "44" puts "+44" into
        // the mobile input's code and the mobile number into its text.
        if ((dirtyFlags & 0x43L) != 0) {
            InputEditTextHolder.bindText(this.address1Input, viewModelInputModelGetValueInputAddress1);
            InputEditTextHolder.bindText(this.address2Input, viewModelInputModelGetValueInputAddress2);
            InputTextHolder.bindText(this.areaInput, viewModelInputModelGetValueInputArea);
            // The area input is hidden whenever the model's inputArea is null, which includes the
            // case of no model value at all.
            ViewBinding.setViewGone(this.areaInput, viewModelInputModelGetValueInputAreaNull);
            InputTextHolder.bindText(this.cityInput, viewModelInputModelGetValueInputCity);
            InputEditTextHolder.bindText(this.postCodeInput, viewModelInputModelGetValueInputCode);
            InputTextHolder.bindCode(this.countryInput, viewModelInputModelGetValueCountryCode);
            InputTextHolder.bindText(this.countryInput, viewModelInputModelGetValueInputCountry);
            InputEditTextHolder.bindCode(this.mobileInput, viewModelInputModelGetValuePhoneCodeText);
            InputEditTextHolder.bindText(this.mobileInput, viewModelInputModelGetValueInputMobile);
            InputEditTextHolder.bindText(this.nameInput, viewModelInputModelGetValueInputName);
        }
        // The nextError flag goes to every input except the area input.
        if ((dirtyFlags & 0x49L) != 0) {
            InputEditTextHolder.bindRequired(this.address1Input, viewModelNextErrorValue);
            InputEditTextHolder.bindRequired(this.address2Input, viewModelNextErrorValue);
            InputTextHolder.bindRequired(this.cityInput, viewModelNextErrorValue);
            InputEditTextHolder.bindRequired(this.postCodeInput, viewModelNextErrorValue);
            InputTextHolder.bindRequired(this.countryInput, viewModelNextErrorValue);
            InputEditTextHolder.bindRequired(this.mobileInput, viewModelNextErrorValue);
            InputEditTextHolder.bindRequired(this.nameInput, viewModelNextErrorValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        InputAddressActivity.ProxyClick proxyClick = mProxyClick;
        // Id 2 is the area input, id 1 the city input and id 3 the submit button, as wired in the
        // constructor and in executeBindings. Each branch does nothing while the handler is null.
        switch(sourceId) {
            case 2: {
                // proxyClick != null
                boolean proxyClickJavaLangObjectNull229 = false;
                proxyClickJavaLangObjectNull229 = (proxyClick) != (null);
                if (proxyClickJavaLangObjectNull229) {
                    proxyClick.openSelectAddress(2);
                }
                break;
            }
            case 1: {
                // proxyClick != null
                boolean proxyClickJavaLangObjectNull201 = false;
                proxyClickJavaLangObjectNull201 = (proxyClick) != (null);
                if (proxyClickJavaLangObjectNull201) {
                    proxyClick.openSelectAddress(1);
                }
                break;
            }
            case 3: {
                // proxyClick != null
                boolean proxyClickJavaLangObjectNull173 = false;
                proxyClickJavaLangObjectNull173 = (proxyClick) != (null);
                if (proxyClickJavaLangObjectNull173) {
                    proxyClick.clearInput();
                }
                break;
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
