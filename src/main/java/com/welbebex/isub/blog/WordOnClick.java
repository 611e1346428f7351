/*
 * Callback interface that receives the position of a clicked item.
 */
package com.welbebex.isub.blog;

public interface WordOnClick {
    void onClick(int position);
}
