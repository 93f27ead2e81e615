/*
 * Opens a SAM module repeatedly from its own thread, named T plus the module index, making ten
 * attempts one second apart.
 */
package com.renletro.idcardreader.test;

import com.renletro.idcardreader.sam.USBSAMModule;

/** 同时打开 SAM 模块测试。
 */
final class SamOpenThread extends Thread {
  private USBSAMModule samModule = null;

  public SamOpenThread(USBSAMModule samModule) {
    this.samModule = samModule;
    this.setName("T" + samModule.index());
  }

  @Override
  public final void run() {
    for (int i = 0; i < 10; i++) {
      try {
        sleep(1000);
        samModule.open();
      } catch (Exception e) {
        // 打开失败时忽略，继续下一次
      } finally {
        // Close runs after every attempt, including opens that threw.
        samModule.close();
      }
    }
  }
}
