package com.github.houbb.mysql.to.neo4j.util.inner;

import com.github.houbb.jdbc.metadata.dto.TableField;
import com.github.houbb.jdbc.metadata.dto.TableInfo;

import java.util.List;

public class InnerFieldUtil {

    /**
     * 获取 merge 的条件
     * id: $id
     * @param tableInfo 表结构
     * @return 条件
     */
    public static String getWhereConditionForMerge(TableInfo tableInfo) {
        String pkName = getPkFieldName(tableInfo);

        // id: $id
        String whereFormat = "  %s: $%s  ";
        // For key "id" this gives "  id: $id  ". The surrounding spaces keep it separated when
        // spliced into a larger query string.
        return String.format(whereFormat, pkName, pkName);
    }

    /**
     * 获取条件
     * p.id = $id
     * @param tableInfo 表结构
     * @return 条件
     */
    public static String getWhereCondition(TableInfo tableInfo) {
        String pkName = getPkFieldName(tableInfo);

        // p.id = $id
        String whereFormat = "  p.%s = $%s  ";
        return String.format(whereFormat, pkName, pkName);
    }

    /**
     * 获取条件
     * alias.id = $id
     * @param pkFieldName 主键字段名
     * @param alias 别名
     * @return 条件
     */
    public static String getWhereCondition(String pkFieldName, String alias) {
        // alias.id = $id
        String whereFormat = "  %s.%s = $%s  ";
        // Alias "n" and key "id" give "  n.id = $id  ". The parameter name is always the bare
        // field name, without the alias.
        return String.format(whereFormat, alias, pkFieldName, pkFieldName);
    }

    /**
     * 主键
     *
     * 取第一个主键字段，没有则默认 id
     *
     * @param tableInfo 表信息
     * @return 主键
     */
    public static String getPkFieldName(TableInfo tableInfo) {
        List<TableField> tableFieldList = tableInfo.getFields();

        // Returns the first field flagged as key, so a composite key yields only its first column.
        // With no key field, "id" is used.
        for(TableField tableField : tableFieldList) {
            if(tableField.isKeyFlag()) {
                return tableField.getName();
            }
        }
        return "id";
    }

}
