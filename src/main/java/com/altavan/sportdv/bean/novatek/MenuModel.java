/*
 * Maps an XML menu document onto objects with the Simple XML annotations: a LIST root holds a CHK
 * value and repeated Item elements, each Item carries a numeric Cmd, a Name and one MenuList, and
 * each MenuList holds repeated Option elements with an Id string and an integer Index.
 */
package com.altavan.sportdv.bean.novatek;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "LIST")
public class MenuModel {


    @Element(name = "CHK")
    private String CHK;

    /**
     * inline = true means the Item elements sit directly under LIST with no wrapping list element;
     * the library treats annotated elements as required by default, so a document without them
     * fails to parse.
     */
    @ElementList(name = "Item", inline = true)
    private List<ItemBean> Item;

    public List<ItemBean> getItem() {
        return Item;
    }

    public void setItem(List<ItemBean> item) {
        Item = item;
    }

    @Root(name = "Item")
    public static class ItemBean {

        @Element(name = "Cmd")
        private int Cmd;

        @Element(name = "Name")
        private String Name;

        @Element(name = "MenuList")
        private MenuListBean MenuList;

        public int getCmd() {
            return Cmd;
        }

        public MenuListBean getMenuList() {
            return MenuList;
        }

        public String getName() {
            return Name;
        }

        public void setCmd(int Cmd) {
            this.Cmd = Cmd;
        }

        public void setMenuList(MenuListBean MenuList) {
            this.MenuList = MenuList;
        }

        public void setName(String Name) {
            this.Name = Name;
        }


    }

    @Root(name = "MenuList")
    public static class MenuListBean {
        @ElementList(name = "Option", inline = true)
        private List<OptionBean> Option;

        public List<OptionBean> getOption() {
            return Option;
        }

        public void setOption(List<OptionBean> Option) {
            this.Option = Option;
        }


    }

    @Root(name = "Option")
    public static class OptionBean {

        @Element(name = "Id")
        private String Id;

        /**
         * Parsed as an int, so Index text that is not a whole number makes deserialization fail.
         */
        @Element(name = "Index")
        private int Index;

        public String getId() {
            return Id;
        }

        public int getIndex() {
            return Index;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public void setIndex(int Index) {
            this.Index = Index;
        }
    }
}
