package com.mivavan.service.cloud.box;

import android.support.v7.at;

class BoxSyncTask$1 implements at
{
  final BoxSyncTask task;

  BoxSyncTask$1(BoxSyncTask task)
  {
    this.task = task;
  }

  /**
   * Upload progress is ignored.
   */
  @Override
  public void onProgress(long bytes)
  {
  }
}
