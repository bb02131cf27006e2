/*
 * Lets the user edit the nickname held by SharedManager. The edit field is filled from
 * SharedManager's cached nickname. The save button is enabled only while the trimmed text is
 * non-blank and differs from that cached value. A click hides the keyboard, sends the trimmed text
 * to PersonViewModel.updateName and shows loading. When updateNameData emits, the observer
 * dismisses loading, stores the field's trimmed text with SharedManager and closes the screen.
 */
package com.dorritro.module.user.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.KeyboardUtils
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.module.user.R
import com.dorritro.module.user.viewmodel.PersonViewModel
import android.widget.Button
import android.widget.EditText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 个人中心-昵称页
 */
@Route(path = "/user/person/name")
class PersonNameActivity : BaseViewModelActivity<PersonViewModel>(), View.OnClickListener{

    /**
     * Cached nickname that the text watcher compares against; it stays empty until initView reads
     * it from SharedManager.
     */
    private var localName: String = ""

    // The layout's views (looked up once the content view is set)
    private val person_name_save_btn: Button by lazy { findViewById(R.id.person_name_save_btn) }
    private val person_name_nickname_edit: EditText by lazy { findViewById(R.id.person_name_nickname_edit) }

    override fun initContentView(): Int = R.layout.activity_person_name

    override fun initView() {
        setTitleText(R.string.app_setting)
        person_name_save_btn.setOnClickListener(this)

        viewModel.updateNameData.observe(this) {
            // The stored nickname is read again from the edit field when the result arrives,
            // rather than taken from the observed value.
            var newName = person_name_nickname_edit.text.toString().trim()
            dismissLoading()

            SharedManager.setNickname(newName)
            finish()
        }

        person_name_nickname_edit.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null){
                    //防止出现空格可以点击
                    var content = s.toString().trim()
                    // Any input that trims to empty ends here with the button off, before the
                    // comparison with the cached name.
                    if (content.isBlank()){
                        person_name_save_btn.isEnabled = false
                        return
                    }
                    //默认拿到的是缓存里的值
                    person_name_save_btn.isEnabled = !content.equals(localName)
                }
            }

        })

        //拿到当前缓存数据赋值给它
        localName = SharedManager.getNickname()
        // localName is assigned before setText, so the watcher fired by setText sees equal text
        // and leaves save disabled; in the other order it would compare against "" and enable the
        // button.
        person_name_nickname_edit.setText(localName)
    }

    override fun onClick(v: View) {
        if (v == person_name_save_btn){
            //修改用户名
            lifecycleScope.launch {
                // The 300 ms pause runs only when the soft keyboard is showing, so the text read,
                // request and loading indicator come after it is hidden.
                if(KeyboardUtils.isSoftInputVisible(this@PersonNameActivity)){
                    KeyboardUtils.hideSoftInput(person_name_save_btn)
                    delay(300)
                }
                var newName: String = person_name_nickname_edit.text.toString().trim()
                viewModel.updateName(newName)
                // Loading is shown after the request is started; it is dismissed in the
                // updateNameData observer.
                showLoading()
            }

        }
    }

    override fun initData() {

    }

    override fun providerVMClass(): Class<PersonViewModel> = PersonViewModel::class.java

}
