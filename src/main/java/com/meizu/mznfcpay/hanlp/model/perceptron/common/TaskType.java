package com.meizu.mznfcpay.hanlp.model.perceptron.common;

/**
 * Description : 任务类型
 */
public enum TaskType
{
    /**
     * CLASSIFICATION has no sequence-tagging meaning, unlike the other three tasks.
     */
    CWS/**中文分词*/, POS/**词性标注*/, NER/**命名实体识别*/, CLASSIFICATION;
}
