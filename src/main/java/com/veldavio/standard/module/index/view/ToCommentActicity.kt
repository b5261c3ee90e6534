/*
 * Lets a user write a comment with up to three attached images and submit it either as a post
 * comment or as a video-linked upload, depending on the "path" extra. The list mData feeds
 * PostPhotoAdapter in a horizontal RecyclerView and usually ends with addPhotoMarker, the "add
 * photo" tile. The marker is removed before the image selector opens or a request is sent, and it
 * is restored after a returned selection or a failure whenever fewer than three entries remain.
 * The publish listener builds a VideoCommentRequest for ToCommentPresenter, which replies through
 * the IToCommentView callbacks: success closes the screen, and failure puts the tile back.
 */
package com.veldavio.standard.module.index.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.veldavio.common.base.view.BaseActivity
import com.veldavio.common.utils.StringUtils
import com.veldavio.common.imageviewselect.view.ImageSelectorActivity
import com.veldavio.standard.R
import com.veldavio.standard.FoodStandardApplication
import com.veldavio.standard.module.index.presenter.ToCommentPresenter
import com.veldavio.standard.module.index.adapter.PostPhotoAdapter
import com.veldavio.standard.module.index.model.entity.LeftDelitasBean
import com.veldavio.standard.module.index.model.entity.RightDetilasBean
import com.veldavio.standard.module.index.model.entity.VideoCommentRequest
import com.veldavio.standard.module.index.view.inter.IToCommentView
import com.veldavio.standard.util.EventBusHelper
import com.veldavio.standard.util.LogUtil
import com.veldavio.standard.util.LoginHelper
import com.veldavio.standard.util.SpacingItemDecoration
import com.veldavio.standard.util.TakeImageUtil
import kotlinx.android.synthetic.main.activity_to_comment.*
import java.io.Serializable

class ToCommentActicity : BaseActivity<ToCommentPresenter>() , PostPhotoAdapter.onClickLisenter ,IToCommentView {

    /**
     * Only a false result is handled here; success goes on to postComment or afterPostComment.
     * Because the marker was stripped before submitting, it is re-added, and the adapter refresh
     * runs inside runOnUiThread.
     */
    override fun uploadState(uploadSuccess: Boolean) {
        if(uploadSuccess == false){
            hideLoading()
            showToast("上传图片失败,请重试")
            runOnUiThread {
                // Three entries means three real images, so no add tile is shown; two images give
                // [a, b, marker].
                if (mData.size < 3){
                    mData.add(addPhotoMarker)
                }
                adapter.setData(mData)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun setPhotoClick(position: Int) {
        // The last item is the "add photo" tile: open the image selector
        if(position == mData.size-1 && mData[position].contains(addPhotoMarker)){
            // The marker is dropped first so the selector receives only real paths as its
            // preselection. Request code 66 brings the new selection back through
            // onActivityResult.
            mData.remove(mData[mData.size-1])
            val intent = Intent(this, ImageSelectorActivity::class.java)
            intent.putExtra("MaxSelectNum", 3)
            intent.putExtra("ShowCamera", true)
            intent.putExtra("selectedImages", mData as Serializable)
            startActivityForResult(intent, 66)
        }
    }

    /**
     * If the removed item was one of three images, the list no longer ends with the marker. For
     * example, deleting index 1 from [a, b, c] gives [a, c], and the tile is appended at index 2.
     */
    override fun setDeleteClikc(position: Int) {
        mData.removeAt(position)
        adapter.notifyItemRemoved(position)
        if (!mData[mData.size-1].contains(addPhotoMarker)){
            if (mData.size < 3){
                mData.add(addPhotoMarker)
                adapter.notifyItemInserted(mData.size-1)
            }
        }
        // Items from the removed position onward are rebound so their positions match the
        // shortened list.
        adapter.notifyItemRangeChanged(position,mData.size)
    }

    override fun createPresenter(): ToCommentPresenter {
        return ToCommentPresenter(this)
    }

    override fun initViews() {
        setStatusBarColor(R.color.white)
        mData = ArrayList()
        initAdapter()
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_comment)
        // Missing ids default to 0; only one of postId or videoId is used, depending on path.
        videoId = intent.getIntExtra("videoId",0)
        path = intent.extras.get("path").toString()
        postId = intent.getIntExtra("postId",0)

        header_back.setOnClickListener{
            hideSoftInputFromWindow(etContent)
            finish()
        }


        // Only an exact match with the post-comment path gives the comment title; any other path
        // is treated as a work upload.
        if (path != "https://api.company.example/app/v1/post/comment/"){
            header_title.text = "上传作品"
        }else{
            header_title.text = "评论"
        }
        header_right.text = "发布"
        header_right.setTextColor(resources.getColor(R.color.color_tabIndicator))
        header_right.setOnClickListener(
                onClick
        )
        takeImageBuilder = TakeImageUtil.Builder().activity(this)
                .saveDir(FoodStandardApplication.getApplication().getImageDir())
                .callback {

                }


    }
    /**
     * The publish action rejects empty text. Uploads additionally require at least one real image
     * before anything is sent.
     */
    val onClick: View.OnClickListener = object : View.OnClickListener{
        override fun onClick(v: View) {
            if(StringUtils.isEmpty(etContent.text.toString())){
                showToast("内容不能为空")
            }else{
                if (path != "https://api.company.example/app/v1/post/comment/"){
                    // `in 1..1` means exactly one entry. If that entry is the marker, no image has
                    // been chosen yet, so the user is prompted and nothing is sent.
                    if (mData.size in 1..1){
                        if(mData[mData.size -1].contains(addPhotoMarker)){
                            showToast("请选择要上传的图片")
                            return
                        }
                    }
                }
                // The marker is stripped so the presenter receives only image paths; the failure
                // callbacks re-add it.
                if(mData.size>=1&&mData.contains(addPhotoMarker)){
                    mData.remove(addPhotoMarker)
                }

                showLoading("")
                // Post comments are keyed by postId, and every other path by videoId.
                var id : Int = if(path == "https://api.company.example/app/v1/post/comment/") postId else videoId
                request = VideoCommentRequest(LoginHelper.getInstance().getUserId(),id,etContent.text.toString(),
                        0,0,0,"PICTURE","",path)
                if(path == "https://api.company.example/app/v1/post/comment/"){
                    mPresenter.submitComment(request,mData)
                }else{
                    mPresenter.submitComment(request,mData)
                }
            }
        }
    }
    /**
     * The keyboard is hidden only while the input method manager reports it active. The back
     * header calls this before finishing.
     */
    fun hideSoftInputFromWindow(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        if (imm.isActive){
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0)
        }
    }
    override fun initEvents() {
    }
    private lateinit var adapter: PostPhotoAdapter
    /**
     * initViews creates this list before initAdapter seeds it with the marker; reversing that
     * order would hit an uninitialised lateinit.
     */
    private lateinit var mData: ArrayList<String>
    // Placeholder entry shown as the "add photo" tile
    private val addPhotoMarker = "ADD_PHOTO"
    private fun initAdapter() {
        adapter = PostPhotoAdapter(this)
        mData.add(addPhotoMarker)
        adapter.setData(mData)
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvPhoto.layoutManager = mLayoutManager
        rvPhoto.addItemDecoration(SpacingItemDecoration(20))
        rvPhoto.adapter = adapter
        adapter.setClickListener(this)
    }

    private var takeImageBuilder: TakeImageUtil.Builder? = null
    private var toCameraDialog: Dialog? = null
    private var postId = 0
    private var videoId = 0
    private lateinit var path: String
    private lateinit var request: VideoCommentRequest


    /**
     * For code 66, the selector's outputList replaces the list, since the selector was given the
     * earlier selection. For code 67, the returned paths are appended instead. Any other outcome,
     * such as a cancel, only restores the tile that setPhotoClick removed. Example: two paths come
     * back, so the tile is added, giving three items.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 66 && resultCode == Activity.RESULT_OK){
            val list = data?.getSerializableExtra("outputList") as ArrayList<String>
            mData.clear()
            mData.addAll(list)
            for(i in 0 until mData.size){
                LogUtil.log(mData[i])
            }
            if(mData.size<3){
                mData.add(addPhotoMarker)
            }
            adapter.setData(mData)
            adapter.notifyDataSetChanged()
        }else if(resultCode== Activity.RESULT_OK&&requestCode==67){
            val list = data?.getSerializableExtra("outputList") as ArrayList<String>
            mData.addAll(list)
            if(mData.size<3){
                mData.add(addPhotoMarker)
            }
            adapter.setData(mData)
            adapter.notifyDataSetChanged()
        }else{
            if(mData.size<3){
                mData.add(addPhotoMarker)
            }
            adapter.setData(mData)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A non-null bean means success. Only for the video-comment path is the bean also posted on
     * the event bus; the activity then finishes. A null bean restores the tile so the user can
     * retry.
     */
    override fun postComment(bean: LeftDelitasBean.PictureListBean?) {
        hideLoading()
        if(bean!=null){
            LogUtil.log("发表成功")
            showToast("发表成功")
            if(path == "https://api.company.example/app/v1/video/comment/"){
                EventBusHelper.EventBus.post(bean)
            }
            finish()
        }else{
            showToast("发表失败")
            runOnUiThread {
                if (mData.size < 3){
                    mData.add(addPhotoMarker)
                }
                adapter.setData(mData)
                adapter.notifyDataSetChanged()
            }

        }
    }
    /**
     * On success, a broadcast with action REFRESH_POST_COMMENT_ACTION carries the new comment
     * under "postComment" so listening screens can refresh before this one closes.
     */
    override fun afterPostComment(bean: RightDetilasBean.CommentListBean?) {
        hideLoading()
        if(bean!=null){
            showToast("发表成功")
            val  intent = Intent()
            intent.action = "REFRESH_POST_COMMENT_ACTION"
            intent.putExtra("postComment",bean)
            sendBroadcast(intent)
            finish()
        }else{
            showToast("发表失败")
            runOnUiThread {
                if (mData.size < 3){
                    mData.add(addPhotoMarker)
                }
                adapter.setData(mData)
                adapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * The presenter supplies the error text. As in the other failure paths, the tile is restored,
     * capped at three entries.
     */
    override fun afterPostCommentFail(data: String) {
        hideLoading()
        showToast(data)
        runOnUiThread {
            if (mData.size < 3){
                mData.add(addPhotoMarker)
            }
            adapter.setData(mData)
            adapter.notifyDataSetChanged()
        }
    }
    /**
     * This mirrors afterPostCommentFail for the other submission result: it shows the message and
     * restores the tile on the UI thread.
     */
    override fun postCommentFail(data: String) {
        hideLoading()
        showToast(data)
        runOnUiThread {
            if (mData.size < 3){
                mData.add(addPhotoMarker)
            }
            adapter.setData(mData)
            adapter.notifyDataSetChanged()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity from the shared event bus when it is destroyed.
        EventBusHelper.EventBus.unregister(this)
    }

    /**
     * Removes the marker tile from the list before the default back handling finishes the
     * activity.
     */
    override fun onBackPressed() {
        if(mData!=null){
            if(mData.contains(addPhotoMarker)){
                mData.remove(addPhotoMarker)
            }
        }
        super.onBackPressed()
    }
}
