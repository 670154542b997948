/*
 * Stand-in for the TakePhoto library's permission hook (com.jph.takephoto.permission.InvokeListener;
 * TakePhoto is not served by any registry reached here): asked before each pick whether its
 * permissions are there (see TakePhotoInvocationHandler).
 */
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
