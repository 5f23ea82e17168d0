/*
 * Entity created from a null map that holds only a title string.
 */
package backyard.de.Entities;

public class DummyEntity extends Entity {

    private String mTitle;

    public DummyEntity(String title){
        super(null);
        mTitle = title;
    }

    public String getTitle(){
        return mTitle;
    }

}
