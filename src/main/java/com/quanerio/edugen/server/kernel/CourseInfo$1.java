package com.quanerio.edugen.server.kernel;

/*synthetic*/ class CourseInfo$1
{
}
