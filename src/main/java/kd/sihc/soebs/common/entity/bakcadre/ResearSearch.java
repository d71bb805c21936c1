/*
 * Mutable, serializable person item for the survey-object browse page, built either empty and
 * filled by setters or through the five-argument constructor.
 */
package kd.sihc.soebs.common.entity.bakcadre;

import java.io.Serializable;

/**
 * 考察对象浏览页的人员项：人员 id、姓名、工号、在呈报单人员分录中的行号，及头像
 */
public class ResearSearch implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String number;
    /**
     * Primitive int, so an item made with the empty constructor has row index 0, which cannot be
     * told apart from the first row.
     */
    private int index;
    private String headImage;
    /**
     * Not set by the constructor, so it stays null until setPersonId is called, separately from
     * id.
     */
    private Long personId;

    /**
     * Leaves every reference field null and the index at 0.
     */
    public ResearSearch() {
    }

    public ResearSearch(Long id, String name, String number, int index, String headImage) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.index = index;
        this.headImage = headImage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }
}
