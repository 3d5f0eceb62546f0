/*
 * Describes a test: its type, mode, two hint values, content id, name, location and a type name.
 * The int constants fall into groups with overlapping values, so an int such as 1 means
 * PRELIMINARY as a type, PRACTICE as a mode or ONLY_PLAN as a hint, and only the field it sits in
 * tells which.
 */
package com.quanerio.edugen.common;

public class TestKind
{
    /**
     * Test type values from 0 to 8, stored through setTestType.
     */
    public final static int CUSTOM= 0;
    public final static int PRELIMINARY= 1;
    public final static int REVISION= 2;
    public final static int CONTENT= 3;
    public final static int CASESTUDY= 4;
    public final static int CAT= 5;
    public final static int OBJECTIVE= 6;
    public final static int RANDOM= 7;
    public final static int EXAM= 8;

    /**
     * Test mode values from 0 to 2, stored through setTestMode.
     */
    public final static int TIMED= 0;
    public final static int PRACTICE= 1;
    public final static int COMPLETED= 2;

    public final static int SAVE= 0;
    public final static int DO_NOT_SAVE= 1;

    /**
     * Hint values from 0 to 5, shared by both setTestKindHint and setTestTypeHint.
     */
    public final static int NOT_MEANING= 0;
    public final static int ONLY_PLAN= 1;
    public final static int PLAN_AND_FULL= 2;
    public final static int ONLY_FULL= 3;
    public final static int WITHOUT_PLAN= 4;
    public final static int FROM_REV_PLAN= 5;


    private int m_testType;
    private int m_testMode;
    private int m_testKindHint;
    private int m_testTypeHint;
    private GID m_ContentID= null;

    public String m_testName= null;
    public String m_testLocation= null;

    private String typeName = null;

    /**
     * A new test starts as CUSTOM and TIMED, with both hints at NOT_MEANING.
     */
    public TestKind()
    {
        m_testType= CUSTOM;
        m_testMode= TIMED;
        m_testKindHint=NOT_MEANING;
        m_testTypeHint=NOT_MEANING;

    }

    public void setName(String name)
    {
        m_testName=name;
    }

    public String getName()
    {
        return m_testName;
    }

    public void setLocation(String loc)
    {
        m_testLocation=loc;
    }

    public String getLocation()
    {
        return m_testLocation;
    }

    public void setTypeName (String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * This overload is chosen whenever the argument's static type is GID, including a literal
     * null, so it is the only way to clear the id.
     */
    public void setContentID(GID ContentID)
    {
        m_ContentID=ContentID;
    }


    /**
     * Stores only a GID; null or any other type leaves the current id unchanged, so passing the
     * String "x" has no effect.
     */
    public void setContentID(Object ContentID)
    { 	if (ContentID!=null) 
            if (ContentID instanceof GID)
	        m_ContentID=(GID)ContentID;
    }

    public GID getContentID()
    {
        return m_ContentID;
    }

    public void setTestType(int type)
    {
        m_testType= type;
    }

    public int getTestType()
    {
        return m_testType;
    }

    public void setTestMode(int mode)
    {
        m_testMode= mode;
    }

    public int getTestMode()
    {
        return m_testMode;
    }

    public void setTestKindHint(int hint)
    {
        m_testKindHint= hint;
    }

    public int getTestKindHint()
    {
        return m_testKindHint;
    }					

    public void setTestTypeHint(int hint)
    {
        m_testTypeHint= hint;
    }

    public int getTestTypeHint()
    {
        return m_testTypeHint;
    }
}
