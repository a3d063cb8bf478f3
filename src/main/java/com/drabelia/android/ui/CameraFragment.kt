package com.drabelia.android.ui

import android.Manifest
import uk.co.senab.photoview.PhotoViewAttacher

internal var attacher: PhotoViewAttacher? = null

/**
 * Request codes must differ so each result or permission callback can be told apart.
 */
private const val IMAGE_PICK_CODE = 1000

private const val CAMERA_PERMISSIONS_CODE = 10

private const val GALLERY_PERMISSIONS_CODE = 11

private const val FIND_FILE_REQUEST_CODE = 1001

internal val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

internal val GALLERY_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

private val NEW_GALLERY_PERMISSIONS = emptyArray<String>()
