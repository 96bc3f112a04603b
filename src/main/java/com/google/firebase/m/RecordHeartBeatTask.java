package com.google.firebase.m;

import java.util.concurrent.Callable;

/**
 * Records one heartbeat through the controller when run on its executor.
 */
class RecordHeartBeatTask
  implements Callable<Void>
{
  private final DefaultHeartBeatController controller;
  
  RecordHeartBeatTask(DefaultHeartBeatController controller)
  {
    this.controller = controller;
  }
  
  @Override
  public Void call() {
    return controller.recordHeartBeat();
  }
}
