/*
 * Holds a name and its values, which the constructor joins with a comma separator into one string;
 * the getters return the stored fields unchanged.
 */
package com.renletro.idcardreader.log;

import com.renletro.foundation.utils.StringUtil;

/** 名称和值。
 */
public class NameValues {
  private String name;
  private String values;

  /** 构造器。
   */
  public NameValues(String name, String... values) {
    this.name = name;
    this.values = StringUtil.join(values, ",");
  }

  /** 获取名称。
   */
  public String getName() {
    return name;
  }

  /** 获取值。
   */
  public String getValues() {
    return values;
  }

}
