package com.mellavan.tm;

import static org.junit.Assert.assertEquals;

import com.mellavan.tm.command.motorservice.ResponseSpecsFactoryImplementation;
import com.mellavan.tm.model.MotorServiceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** System-state commands built by RequestProcessorImplementation, read back by ResponseParserImplementation. */
@RunWith(RobolectricTestRunner.class)
public class SystemStateFrameTest {
    private final ResponseSpecsFactoryImplementation specs = new ResponseSpecsFactoryImplementation();
    private final RequestProcessorImplementation requests = new RequestProcessorImplementation(specs);
    private final ResponseParserImplementation parser = new ResponseParserImplementation(specs);

    @Test
    public void anchorCoordinatesLandInTheirOwnFields() {
        // Each command sets only one coordinate.
        MotorServiceResponse.SystemState latitude = parser.parseSystemStateResponse(requests.getAnchorGPSLatCommand(45.5));
        MotorServiceResponse.SystemState longitude = parser.parseSystemStateResponse(requests.getAnchorGPSLongCommand(-73.25));

        // Coordinates are compared within 1e-6, so the encoding can round below that.
        assertEquals(45.5, ((Number) latitude.getAnchorGPSLat()).doubleValue(), 1e-6);
        // The coordinate a command leaves unset reads back as 0x7FFFFFFF, which is
        // Integer.MAX_VALUE. Any other value means the frame wrote into the wrong field.
        assertEquals(0x7FFFFFFF, ((Number) latitude.getAnchorGPSLong()).intValue());
        assertEquals(-73.25, ((Number) longitude.getAnchorGPSLong()).doubleValue(), 1e-6);
        assertEquals(0x7FFFFFFF, ((Number) longitude.getAnchorGPSLat()).intValue());
    }
}
