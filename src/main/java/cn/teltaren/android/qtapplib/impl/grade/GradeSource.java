package cn.teltaren.android.qtapplib.impl.grade;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;

/**
 * 为切换年级页面提供数据源
 */
public interface GradeSource {

    // 设置年级名字
    void setGradeName(String gradeName);

    // 得到年级名字
    String getGradeName();

    // 设置年级Code
    void setGradeCode(String gradeCode);

    // 得到年级Code
    String getGradeCode();

    // 提交年级修改数据，具体字段请自行处理
    void submitGrade(BaseActivity activity);

}
