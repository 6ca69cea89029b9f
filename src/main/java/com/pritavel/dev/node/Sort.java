/*
 * Detects two-way dependencies between code segments. A two-way dependency means a segment's
 * export name appears in another segment's import list, and that other segment's export appears in
 * the first one's imports. checkOrder copies the segments into a Linked list, tests every pair
 * once, and throws ILLEGAL_IMP_EXP when it finds a two-way reference. checkRelation applies the
 * same test to two nodes and reports the direction as 1, -1 or 0. Both rely on checkImpExp for the
 * one-way membership test. The list passed in is returned unchanged and is never reordered here.
 */
package com.pritavel.dev.node;

import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Sort {
    /**
     * 检查依赖关系，如果存在相互引用则抛出异常，原样返回列表
     */
    public static List<CodeSegment> checkOrder(List<CodeSegment> codeSegmentList) throws Exception {
        Linked<CodeSegment> datas = new Linked<>();
        for (CodeSegment cs : codeSegmentList) {
            datas.addFirst(cs);
        }
        datas.getSize();

        EcodeNode<CodeSegment> head = datas.head;
        // 每次取出一个元素与其后剩余的所有元素两两比较
        EcodeNode<CodeSegment> first = head;
        // The outer loop fixes each node in turn and the inner loop visits only the nodes after
        // it, so each unordered pair is tested once: n segments cost n(n-1)/2 checks.
        while (head != null) {
            first = head;
            CodeSegment fc = first.t;
            String faString = fc.getExpModule();
            List<String> fbStrings = fc.getImpModule();

            // 与剩余的所有元素进行比较
            EcodeNode<CodeSegment> second = first.next;
            while (second != null) {
                CodeSegment sc = second.t;
                String saString = sc.getExpModule();
                List<String> sbStrings = sc.getImpModule();

                boolean firstToSecond = false;
                boolean secondToFirst = false;
                // 导出模块是否被导入模块引用
                firstToSecond = checkImpExp(faString, sbStrings);
                secondToFirst = checkImpExp(saString, fbStrings);

                // Only a two-way link is rejected, for example A exporting "x" that B imports
                // while B exports "y" that A imports; a one-way link passes silently.
                if (firstToSecond && secondToFirst) {
                    throw new EcodeException(ExceptionEnum.ILLEGAL_IMP_EXP);
                }

                second = second.next;
            }
            head = head.next;
        }

        boolean flag = false;

        return codeSegmentList;
    }

    /**
     * 检查导出模块是否出现在导入模块列表中
     */
    public static boolean checkImpExp(String exp, List<String> imp) {
        try {
            // A blank export name never matches, so a segment with no export is never reported as
            // referenced.
            if (StringUtils.isBlank(exp)) {
                return false;
            } else {
                for (String im : imp) {
                    if (StringUtils.equals(exp, im)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // A null import list throws inside the loop; the exception is printed here and the
            // method falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    // 取出链表的第一个元素放入新链表，原样返回列表
    public static List<CodeSegment> list(List<CodeSegment> codeSegmentList) throws Exception {
        Linked<CodeSegment> datas = new Linked<>();
        for (CodeSegment cs : codeSegmentList) {
            datas.addFirst(cs);
        }
        datas.getSize();
        // 取出第一个元素
        EcodeNode<CodeSegment> head = datas.head;
        // Empty input returns at once, before any node is read.
        if (head == null) {
            return codeSegmentList;
        }
        CodeSegment headCode = head.t;
        Linked<CodeSegment> sortedList = new Linked<>(); // 排序好的列表
        sortedList.addFirst(headCode);

        datas.removeFirst();
        head = datas.head;

        return codeSegmentList;
    }

    /**
     * 检查两个结点之间的引用关系
     */
    public static Integer checkRelation(EcodeNode ir, EcodeNode jr) throws Exception {
        // A null node on either side skips the check and falls through to 0.
        if (ir != null && jr != null) {
            CodeSegment fc = (CodeSegment) ir.t;
            String faString = fc.getExpModule();
            List<String> fbStrings = fc.getImpModule();

            CodeSegment sc = (CodeSegment) jr.t;
            String saString = sc.getExpModule();
            List<String> sbStrings = sc.getImpModule();
            boolean firstToSecond = false;
            boolean secondToFirst = false;
            // 导出模块是否被导入模块引用
            firstToSecond = checkImpExp(faString, sbStrings);
            secondToFirst = checkImpExp(saString, fbStrings);

            if (firstToSecond && secondToFirst) { // 如果存在相互引用则抛出异常
                throw new EcodeException(ExceptionEnum.ILLEGAL_IMP_EXP);
            }

            // Example: first exports "a", second imports ["a"], second's export is absent from
            // first's imports, giving 1; swapping the arguments gives -1.
            if (firstToSecond) { // 第一个元素的导出被第二个元素引用
                return 1;
            } else if (secondToFirst) { // 第二个元素的导出被第一个元素引用
                return -1;
            }
        }

        // 两个元素之间没有引用关系
        return 0;
    }
}
